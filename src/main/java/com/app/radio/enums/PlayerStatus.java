/*
 * Four playback states: playing, stopped, in progress and in error.
 */
package com.app.radio.enums;

public enum PlayerStatus {
    IN_PLAY,
    IN_STOP,
    IN_PROGRESS,
    IN_ERROR
}
