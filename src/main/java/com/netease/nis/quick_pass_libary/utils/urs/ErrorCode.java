package com.netease.nis.quick_pass_libary.utils.urs;

/**
 * The error codes QuickPass hands its listener, besides the pre-check service's own result codes
 * and HTTP status codes: -1 network I/O failure, -3 missing or invalid input, -4 an answer that
 * could not be read, -5 no answer in time, -6 the network does not allow gateway verification.
 */
public interface ErrorCode {
}
