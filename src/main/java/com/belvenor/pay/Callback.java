package com.belvenor.pay;

/** Pay callback: getResylt hears each step's state and message, getResult the pay result (OrderResult JSON). */
public interface Callback {
    void getResylt(int state, String msg);

    void getResult(String json);
}
