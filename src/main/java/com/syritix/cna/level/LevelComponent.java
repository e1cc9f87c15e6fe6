/*
 * Injection contract with a single target, the LevelFragment's presenter.
 */
package com.syritix.cna.level;

public interface LevelComponent {

    void inject(LevelFragment fragment);
}
