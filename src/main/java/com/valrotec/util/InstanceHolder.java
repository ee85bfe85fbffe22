/*
 * Holds the single ImageLoader, created when this class is first initialized, which is on the
 * first getInstance call.
 */
package com.valrotec.util;

/**
 * 懒加载
 *
 */
class InstanceHolder {
    final static ImageLoader instance = new ImageLoader();

}
