/*
 * An empty package-private class that holds no fields and no methods.
 */
package com.valrotec.fragment;

class PlaceholderHolder {
}
