// Stand-in for TaCZ.
package com.tacz.guns.api.item.attachment;

public enum AttachmentType { SCOPE }
