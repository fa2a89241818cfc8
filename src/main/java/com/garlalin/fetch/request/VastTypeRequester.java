package com.garlalin.fetch.request;

/**
 * Requester for VAST tags: the plain HTTP download of BaseTypeRequester.
 */
class VastTypeRequester extends BaseTypeRequester
{
}
