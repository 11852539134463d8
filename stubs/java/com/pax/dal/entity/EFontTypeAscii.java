// Stand-in for the PAX terminal SDK's ASCII printer font list (com.pax.dal.entity.EFontTypeAscii),
// offered in a Spinner by MetodosPAX (which preselects the fifth entry).
package com.pax.dal.entity;

public enum EFontTypeAscii {
    FONT_8_16,
    FONT_16_24,
    FONT_12_24,
    FONT_8_32,
    FONT_16_32,
    FONT_12_48,
    FONT_16_48
}
