package com.quarivo.asenov.getaway;

/**
 * A currency as the API lists it: its code, its symbol and on which side of a price the symbol
 * goes.
 */
public class Currency {
    private String code;
    private String symbol;
    private boolean isSymbolOnLeft;

    public Currency(String code, String symbol, boolean isSymbolOnLeft) {
        this.code = code;
        this.symbol = symbol;
        this.isSymbolOnLeft = isSymbolOnLeft;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isSymbolOnLeft() {
        return isSymbolOnLeft;
    }
}
