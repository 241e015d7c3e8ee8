/*
 * An AopAction with no state or behaviour of its own.
 */
package com.hihonor.aop;

public class EmptyAction implements AopAction {
}
