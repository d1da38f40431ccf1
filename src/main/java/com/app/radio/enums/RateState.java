/*
 * Four rating stages: first time, then after one, two and six months.
 */
package com.app.radio.enums;

public enum RateState {

    FIRST_TIME,
    AFTER_1_MONTH,
    AFTER_2_MONTH,
    AFTER_6_MONTH
}
