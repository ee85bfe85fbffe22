/*
 * Installs one process-wide uncaught-exception handler that saves whatever default handler was set
 * before it and passes every uncaught throwable to that saved handler unchanged. init must be
 * called before any crash happens, because uncaughtException calls the saved handler directly.
 */
package com.valrotec.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局异常处理器,交给系统默认处理器处理
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 程序的Context对象
     */
    private Context context;
    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * CrashHandler实例
     */
    private static CrashHandler instance;

    private Map<String, String> infos = new HashMap<String, String>();

    /**
     * 用于格式化日期
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler(){
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance(){
        // Created on the first call and returned on every later call.
        if(instance == null){
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 初始化
     *
     */
    public void init(Context context){
        // The existing default handler is captured before this object replaces it. Reversing the
        // two steps would make the saved delegate this object, and every crash would recurse.
        this.context = context;
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Hands the same thread and throwable to the saved handler.
        defaultHandler.uncaughtException(thread, ex);
    }

}
