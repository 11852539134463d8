// Stand-in for the PAX terminal SDK's extended-code printer font list
// (com.pax.dal.entity.EFontTypeExtCode), offered in a Spinner by MetodosPAX.
package com.pax.dal.entity;

public enum EFontTypeExtCode {
    FONT_16_16,
    FONT_24_24,
    FONT_32_32,
    FONT_48_48
}
