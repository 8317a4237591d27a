package com.ralvifen.shop;

/**
 * Base of the beans that HttpParseHelper fills from the server's JSON.
 */
public class BaseEntity {
}
