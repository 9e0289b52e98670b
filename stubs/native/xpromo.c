/* Stand-in for the cross-promotion SDK's native library: empty, it only has to load. */
