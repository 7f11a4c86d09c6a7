/*
 * Client entry point that turns the two server payloads into screens. A panel snapshot refreshes
 * an already open bounty panel or opens a new one. An editor snapshot does the same for the editor
 * screen and also carries a status message. Updating in place keeps an open screen and its state
 * instead of building a new one on each refresh.
 */
package com.example.dailybounty.client;

import com.example.dailybounty.client.gui.BountyEditorScreen;
import com.example.dailybounty.client.gui.BountyPanelScreen;
import com.example.dailybounty.network.BountyEditorNetworking;
import com.example.dailybounty.network.BountyGuiNetworking;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class DailyBountyClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(BountyGuiNetworking.GuiDataPayload.ID, (payload, context) -> {
            // If any other screen is open, or none is, a new panel replaces it.
            if (context.client().field_1755 instanceof BountyPanelScreen screen) {
                screen.updateSnapshot(payload.snapshot());
            } else {
                context.client().method_1507(new BountyPanelScreen(payload.snapshot()));
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(BountyEditorNetworking.EditorDataPayload.ID, (payload, context) -> {
            if (context.client().field_1755 instanceof BountyEditorScreen screen) {
                screen.update(payload.snapshot(), payload.message());
            } else {
                context.client().method_1507(new BountyEditorScreen(payload.snapshot(), payload.message()));
            }
        });
    }
}
