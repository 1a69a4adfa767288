/*
 * Groups storage constants; its nested User class is empty.
 */
package com.alneren.core.respository.storage;

public class StorageConstant {


    public static class User {
    }
}
