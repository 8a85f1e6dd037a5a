/*
 * Callback interface whose implementers run one no-argument method on click.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

public interface ClickListener {
    void onClick();
}
