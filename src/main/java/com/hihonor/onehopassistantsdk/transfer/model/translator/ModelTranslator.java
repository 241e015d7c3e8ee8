/*
 * Has no members, and the private constructor stops any instance from being created.
 */
package com.hihonor.onehopassistantsdk.transfer.model.translator;

public class ModelTranslator {
    private ModelTranslator() {
    }
}
