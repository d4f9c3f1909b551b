package com.dh.platform.entities;

/**
 * The game's user info (setGameUserInfo's data); the channels read only its type.
 */
public class DHPlatformGameUserInfo {
}
