/*
 * Holds a reference to one SparseIntArray, stored as given without copying.
 */
package com.belrivex.dorvolio.dorvolio.event;

import android.util.SparseIntArray;

public class SparseArrayHolder {
    public SparseIntArray sparseValues;
    public SparseArrayHolder(SparseIntArray sparseValues) {
     this.sparseValues =sparseValues;
    }
}
