/*
 * An empty class with no fields or methods to hold.
 */
package com.valrotec.adapter;

class EmptyHolder {
}
