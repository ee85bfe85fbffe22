/*
 * Declares an empty package-private class with no members.
 */
package com.valrotec.data;

class PlaceholderHolder {
}
