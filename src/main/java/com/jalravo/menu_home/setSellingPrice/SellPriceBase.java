/*
 * Empty abstract base type in the selling-price package, declaring no members.
 */
package com.jalravo.menu_home.setSellingPrice;

public abstract class SellPriceBase {
}
