/*
 * Base for parsers that turn an already decoded object into a more specific type, chosen by an
 * integer message type registered earlier through registerClass.
 */
package com.belrivex.dorvolio.message.codec;

import android.util.SparseArray;

public abstract class ClassMappedParser<T> implements ClassRegistry {
    private SparseArray<Class> typeMap;

    public ClassMappedParser() {
        typeMap = new SparseArray<>();
    }

    @Override
    public void registerClass(int cmd, Class targetClass) {
        typeMap.put(cmd, targetClass);
    }

    public Class classFor(int msgType) {
        return typeMap.get(msgType);
    }

    public abstract Object parse(T t);
}
