package com.zensaro.common.models;

/**
 * One honor record row.
 */
public class HonorRecord {
}
