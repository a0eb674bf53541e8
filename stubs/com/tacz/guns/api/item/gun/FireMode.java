// Stand-in for TaCZ.
package com.tacz.guns.api.item.gun;

public enum FireMode { AUTO, SEMI, BURST }
