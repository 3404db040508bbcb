/*
 * Holds one row of up to three Lib entries; slots stay null until filled.
 */
package com.teltenor.sichuan.jsp.common;

public class LibItem {

    public Lib[] libs;
    
    public LibItem(){
    	libs = new Lib[3];
    }
}
