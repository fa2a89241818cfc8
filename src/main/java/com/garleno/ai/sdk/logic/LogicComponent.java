/*
 * Base for SDK parts that each work for one GarleNoLogicManager; after cleanup,
 * getGarleNoLogicManager returns null, so a component must not use the manager after that.
 */
package com.garleno.ai.sdk.logic;

/**
 * A part of the SDK that works for one logic manager.
 */
public abstract class LogicComponent {

    private GarleNoLogicManager garleNoLogicManager;

    public LogicComponent(GarleNoLogicManager garleNoLogicManager) {
        this.garleNoLogicManager = garleNoLogicManager;
    }

    public GarleNoLogicManager getGarleNoLogicManager() {
        return garleNoLogicManager;
    }

    /**
     * Lets the manager go; a subclass also frees what it holds.
     */
    public void cleanup() {
        garleNoLogicManager = null;
    }
}
