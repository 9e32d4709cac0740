// Stand-in for Firebase Realtime Database (not served by any registry); the in-process tree never fails a listener.
package com.google.firebase.database;

public class DatabaseError {
}
