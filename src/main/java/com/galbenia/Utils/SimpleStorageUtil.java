/*
 * Stores Serializable objects in SharedPreferences as Base64 text of their Java serialization.
 * save serializes, encodes and commits under a key; load reads the key back, decodes and
 * deserializes it. A missing key and a failed deserialization both give null. Instances built with
 * the same file name share the same data, and HydrologyApplication.getInstance() must be available
 * before construction.
 */
package com.galbenia.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dalbevex.hydrology.HydrologyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SimpleStorageUtil {
	public static final String SIMPLE_STORAGE = "simplestorage";
	SharedPreferences sp;

	/**
	 * 使用simplestorage为名字保存的数据
	 * 所有用该接口的东西都用这个名字
	 */
	public SimpleStorageUtil() {
		// The default file name means all no-argument instances read and write one shared store.
		this(SIMPLE_STORAGE);
	}

	/**
	 * 
	 * @param name sharedPreferences的的名字，相同名字可以通用同一块区域
	 */
	@SuppressWarnings("deprecation")
	public SimpleStorageUtil(String name) {
		// Defaults to the deprecated MODE_MULTI_PROCESS mode.
		this(name, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * 
	 * @param name sharedPreferences的的名字，相同名字可以通用同一块区域
	 * @param mode
	 *            Context.MODE_PRIVATE // 默认状态(本应用可读写)<br>
	 *            Context.MODE_APPEND // 新数据追加到原文件尾部<br>
	 *            Context.MODE_WORLD_READABLE // 该文件可被其他应用程序读取 <br>
	 *            Context.MODE_WORLD_WRITEABLE // 该文件可被其他应用程序读写
	 */
	@SuppressWarnings("deprecation")
	public SimpleStorageUtil(String name, int mode) {
		if (sp == null){
			sp = HydrologyApplication.getInstance().getSharedPreferences(name, mode);
		}
	}

	/**
	 * 保存对象，注意对象必须实现Serializable接口
	 * @param name 对象的名字
	 * @param obj 对象
	 */
	public void save(String name, Object obj) {
		String objeInBase64 = getSerializableString(obj);
		// commit() writes synchronously on the calling thread, and its success result is ignored.
		sp.edit().putString(name, objeInBase64).commit();
		YCDebug.Print(this, name + " saved.");
	}
	
	/**
	 * 读取由name声明的对象
	 * @param name 对象的名字
	 * @return 对象
	 */
	public Object load(String name) {
		String objInBase64 = sp.getString(name, "");
		Object result;
		// A missing key yields the "" default, which load turns into null without decoding.
		if (objInBase64.equals("")) {
			result = null;
		} else {
			YCDebug.Print(this, name + " loaded");
			result = getObject(objInBase64);
		}
		return result;
	}

	private String getSerializableString(Object obj) {
		// If writeObject throws, the exception is printed and whatever bytes were collected so far
		// are still Base64-encoded and returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Base64.DEFAULT breaks the output into lines. getObject decodes with the same flag, so
		// the stored text round-trips.
		return new String(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
	}

	private Object getObject(String objInBase64) {
		Object obj = null;
		if (!objInBase64.equals("")) {
			byte[] objInBytes = Base64.decode(objInBase64.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(objInBytes);
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				try {
					obj = ois.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null is returned for an unknown class, a corrupt stream or any IOException, so callers
		// cannot tell a failure from an absent key.
		return obj;
	}
	
	/**
	 * 清空storage
	 */
	public void clear() {
		// Removes every key in this named file, which also empties it for every other instance
		// using the same name.
		sp.edit().clear().commit();
	}
}
