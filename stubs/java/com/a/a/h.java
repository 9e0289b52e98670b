/*
 * Stand-in for the Facebook SDK's dialog listener (obfuscated name com.a.a.h): a() cancelled,
 * a(Bundle) completed with the dialog's values, a(e) dialog error, a(l) Facebook error.
 */
package com.a.a;

import android.os.Bundle;

public interface h {
	void a();

	void a(Bundle values);

	void a(e error);

	void a(l error);
}
