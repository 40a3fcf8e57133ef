package com.google.firebase.database;

/** Stand-in for Firebase's error of a cancelled listener; the in-memory tree never cancels one. */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
