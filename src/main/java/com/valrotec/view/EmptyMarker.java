/*
 * Empty package-private class with no members or behaviour.
 */
package com.valrotec.view;

class EmptyMarker {}
