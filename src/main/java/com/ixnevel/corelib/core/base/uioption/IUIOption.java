package com.ixnevel.corelib.core.base.uioption;

/**
 * The view side of a presenter: every screen's UIOption interface extends it.
 */
public interface IUIOption {
}
