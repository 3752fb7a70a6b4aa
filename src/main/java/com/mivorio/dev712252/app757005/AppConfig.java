/*
 * Declares an empty final class whose only member is the implicit public constructor.
 */
package com.mivorio.dev712252.app757005;

public final class AppConfig
{

}
