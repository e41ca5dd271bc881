package com.jallenor.framework.unity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/***
 * This annotation is to distinguish between normal java functions and functions that are
 * callable from Unity.
 **/
@Target(ElementType.METHOD)
public @interface UnityCallable {

}
