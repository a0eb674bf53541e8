// Stand-in for TaCZ's AttachmentType.
package com.tacz.guns.api.item.attachment;

public enum AttachmentType { SCOPE, EXTENDED_MAG }
