/*
 * Abstract base type with no members; it cannot be instantiated directly.
 */
package com.hihonor.onehopassistantsdk.model;

public abstract class VirtualInputData {
}
