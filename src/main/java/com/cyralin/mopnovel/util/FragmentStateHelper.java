/*
 * Reaches a FragmentManager through reflection and calls its noteStateNotSaved method for a given
 * activity object. On the first successful call it walks the activity's class chain up to the
 * Activity or FragmentActivity level, reads the mFragments field there, and finds the method on
 * that object's class chain. Both are cached in fields, so later calls only invoke. Every
 * reflection failure is swallowed, so the call never throws to its caller.
 */
package com.cyralin.mopnovel.util;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通过反射调用FragmentManager的noteStateNotSaved方法
 */
public class FragmentStateHelper {

    //FragmentManager的noteStateNotSaved方法
    private Method noteStateNotSavedMethod;
    //Activity中的mFragments对象
    private Object fragmentManager;
    //要查找的Activity类的简单名
    private String[] activityClassNames = {"Activity", "FragmentActivity"};

    //通知FragmentManager状态未保存
    public void noteStateNotSaved(Object activity) {
        //如果小于Android3.0 (API=11)跳出
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return;

        try {

            // The lookup runs again while either cached value is null. Once both are set, later
            // calls reuse fragmentManager and ignore the activity argument.
            if (noteStateNotSavedMethod == null || fragmentManager == null) {
                //如果方法或Fragment管理器为空,将执行以下方法
                //获取超类对象
                Class superClass = activity.getClass();

                // Walks up from the activity's class until a superclass whose simple name is
                // Activity or FragmentActivity.
                do{
                    // The first step already moves to the superclass, so the activity's own class
                    // is never compared by name.
                    superClass = superClass.getSuperclass(); //超类对象
                } while(!(activityClassNames[0].equals(superClass.getSimpleName()) || activityClassNames[1].equals(superClass.getSimpleName())));

                //根据超类对象和成员变量,获取一个表示字段的Field对象
                Field fragmentMgrField = findField(superClass, "mFragments");
                //如果fragmentMgrField为空,跳出
                if (fragmentMgrField == null) {
                    // Nothing is cached here, so the next call searches again.
                    return;
                }
                //从当前对象中获取该字段的值,也就是对象mFragments
                fragmentManager = fragmentMgrField.get(activity);
                //查找noteStateNotSaved方法
                noteStateNotSavedMethod = findMethod(fragmentManager, "noteStateNotSaved");
                if (noteStateNotSavedMethod != null) {
                    //如果noteStateNotSavedMethod不等于空,执行以下方法
                    noteStateNotSavedMethod.invoke(fragmentManager);
                }
            }
            else {
                //如果fragmentManager和noteStateNotSavedMethod不是空，则直接执行invoke()
                noteStateNotSavedMethod.invoke(fragmentManager);
            }
        }
        catch (Exception e) {
            //异常不做任何操作
        }
    }

    //根据类对象和字段名称获取Field对象
    private Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        //如果类对象为空,抛出异常
        if (clazz == null) {
            throw new NoSuchFieldException();
        }
        try {
            //返回一个Field对象,他反映的是该Class对象所表示的类或者接口指定成员变量
            Field f = clazz.getDeclaredField(name);
            //设置访问权限
            f.setAccessible(true);
            // getDeclaredField looks only at this exact class, so mFragments must be declared on
            // the class the walk above stopped at.
            return f;
        } finally {
            clazz = clazz.getSuperclass(); // 该Class对象的超类的 Class 对象
        }
    }

    //从实例对象的类及其超类中查找指定方法
    private Method findMethod(Object instance, String name, Class<?>... parameterTypes) {
        // Starts at the runtime class of the instance and tries each superclass up to, but not
        // including, Object. The first declared method with a matching name and parameter types
        // wins, whatever its visibility.
        Class clazz = instance.getClass(); //要查找的类对象
        //只要不是Object类
        while(clazz != Object.class){
            Method method = null;//要查找的方法对象
            try {
                //该Class对象表示的类或者接口的指定方法
                method = clazz.getDeclaredMethod(name,parameterTypes);
                return method;
            }catch(Exception e){
                //异常不做任何操作,
            }
            //继续在超类中查找
            clazz = clazz.getSuperclass();
        }
        //没有找到
        return null;
    }
}
