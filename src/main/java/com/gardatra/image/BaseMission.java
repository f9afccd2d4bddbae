/*
 * Empty abstract base; subclasses supply prepare and execute.
 */
package com.gardatra.image;

public abstract class BaseMission implements Mission {

}
