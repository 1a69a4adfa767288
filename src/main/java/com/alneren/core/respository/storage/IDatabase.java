/*
 * Declares an empty marker interface that Database implements.
 */
package com.alneren.core.respository.storage;

public interface IDatabase {
}
