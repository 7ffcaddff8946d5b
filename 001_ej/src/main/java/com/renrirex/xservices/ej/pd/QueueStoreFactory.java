/*
 * Declares a class with no fields or methods beyond the default constructor.
 */
package com.renrirex.xservices.ej.pd;

public class QueueStoreFactory {

}
