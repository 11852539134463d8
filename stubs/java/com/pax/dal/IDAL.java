// Stand-in for the PAX terminal SDK's device access interface (com.pax.dal.IDAL). There is no
// PAX device here, so nothing implements it and NeptuneLiteUser never returns one.
package com.pax.dal;

public interface IDAL {
}
