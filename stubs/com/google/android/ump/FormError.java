// Stand-in for the User Messaging Platform's FormError: a consent form or update failed.
package com.google.android.ump;

public class FormError {
}
