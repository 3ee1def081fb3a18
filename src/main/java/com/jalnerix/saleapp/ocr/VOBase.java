/*
 * Supplies reflection helpers that subclasses inherit; lookups search the public methods of the
 * runtime class, so subclass accessors are found. set builds a setter name, finds it with
 * hasMethod and its parameter types with hasMethodPrmType, then invokes it, while init calls each
 * setter the runtime class declares with null arguments. Errors inside the try blocks are printed
 * and swallowed, so callers see false, null or no change.
 */
package com.jalnerix.saleapp.ocr;

import java.lang.reflect.Method;

public class VOBase implements Cloneable {

//---------------------------- 判断是否存在相关属性方法 ----------------------------//
    /**
     * 判断是否存在该属性的get方法
     * @param methodName 属性名
     * @return true：存在	false：不存在
     */
    public boolean hasAttribute(String methodName){
        // This runs outside the try, so a null name throws NullPointerException and an empty one
        // StringIndexOutOfBoundsException to the caller.
        methodName = methodName.substring(0,1).toUpperCase()+methodName.substring(1);
        methodName = "get"+methodName;
        
        boolean isAttribute = false;
        
        try {
            Method[] methods = this.getClass().getMethods();
            
            for(Method method:methods){
                // Inherited methods count too: hasAttribute("class") is true because of
                // Object.getClass.
                if(method.getName().equals(methodName)){
                    isAttribute = true;
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAttribute;
    }

    
    /**
     * 判断对象中是否存在该名称的方法
     * @param methodName 方法名
     * @return true：存在	false：不存在
     */
    public boolean hasMethod(String methodName) {
        boolean bool = false;
        try {
            Method[] method = this.getClass().getMethods();
            for (Method methods : method) {
                // Matches by name alone, whatever the parameters.
                if (methods.getName().equals(methodName)) {
                    bool = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }
    
    /**
     * 获取类中指定名称方法的参数类型
     * @param methodName 方法名
     * @return Class[]    第一个同名方法的参数类型，不存在时返回null
     */
    public Class[] hasMethodPrmType(String methodName){
        Class[] calzz=null;
        try {
            Method[] method = this.getClass().getMethods();
            for(Method methods:method){
                // With overloads the first name match wins, and getMethods returns methods in no
                // particular order, so the chosen types are not fixed.
                if(methods.getName().equals(methodName)){
                    calzz=methods.getParameterTypes();
                    return calzz;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calzz;
    }
//---------------------------- 初始化方法 ----------------------------//
    public void init(){
        // getDeclaredMethods skips inherited setters and includes non-public ones. Any name
        // starting with "set" is called with all-null arguments.
        Method[] methods = this.getClass().getDeclaredMethods();
        
        try {
            for(int i=0;i<methods.length;i++){
                // Skipping the exact name "set" stops init from calling set(String,Object) with
                // nulls when run on a plain VOBase.
                if(methods[i].getName().startsWith("set") && !methods[i].getName().equals("set")){
                    Class[] prmType = methods[i].getParameterTypes();
                    
                        if(prmType.length>0){
                        Object[] prm = new Object[prmType.length];
                        
                        for(int j=0;j<prm.length;j++){
                            prm[j] = null;
                        }
                        
                        // Each call has its own try, so a failing setter does not stop the others.
                        try {
                            // A setter with a primitive parameter rejects null with
                            // IllegalArgumentException, and a private one is refused with
                            // IllegalAccessException; either way that field keeps its value.
                            methods[i].invoke(this, prm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
//---------------------------- 以属性名称赋值 ----------------------------//
    
    /**
     * 以属性名称赋值
     * @param attribute 属性名称
     * @param value 赋值
     */
    public void set(String attribute,Object value){
        
        try {
            // Only the first letter is upper-cased: "reportCode" becomes "setReportCode".
            attribute = attribute.substring(0,1).toUpperCase()+attribute.substring(1);
            String setMName = "set"+attribute;
            Object[] prm = {value};
            
            if(this.hasMethod(setMName)){
                // The parameter types of the first same-named public method select the setter; a
                // value of another type raises IllegalArgumentException, which is caught, leaving
                // the field unchanged.
                Class[] types = this.hasMethodPrmType(setMName);
                if(this.hasMethod(setMName)){
                    Method setM = this.getClass().getMethod(setMName, types);
                    setM.invoke(this, prm);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
//---------------------------- 复制对象 ----------------------------//
    
    @Override
    public VOBase clone() throws CloneNotSupportedException {     
        // Object.clone makes a shallow copy that shares referenced objects; since VOBase is
        // Cloneable, subclasses never reach CloneNotSupportedException here.
        return (VOBase) super.clone();     
    }
    
}
