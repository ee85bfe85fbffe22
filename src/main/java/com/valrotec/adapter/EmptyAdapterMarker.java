/*
 * Empty package-private class declaring no fields or methods.
 */
package com.valrotec.adapter;

class EmptyAdapterMarker {
}
