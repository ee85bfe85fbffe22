/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.valrotec.activity;

class EmptyActivityMarker {

}
