/*
 * Empty abstract base type that declares no members.
 */
package com.calrolin.sentry;

public abstract class ProtocolJSONResponse {
}
