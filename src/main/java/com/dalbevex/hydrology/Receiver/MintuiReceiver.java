/*
 * An empty public class with no fields or behaviour.
 */
package com.dalbevex.hydrology.Receiver;

public class MintuiReceiver  {
}
