package com.dalbevex.hydrology.Base;

import java.io.Serializable;

/*
 * model基类
 */
public class BaseModel implements Serializable {
}
