/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.elnoren.email.helper;

class LoginPlaceholder {
}
