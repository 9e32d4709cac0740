package com.jalnoria.eber.data.model;

/**
 * The corporate account a user belongs to or has been invited to.
 */
public class CorporateDetail {
}
