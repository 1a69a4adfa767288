/*
 * Declares an empty key-value table interface with no methods.
 */
package com.alneren.core.respository.storage;

public interface KeyValueTable {

}
