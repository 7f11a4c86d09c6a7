// Stand-in for Minecraft's Registries (class_7923), not the real class: item, block and entity type registries
// holding the vanilla content the mod's default config names.
package net.minecraft;

/**
 * Fills the item, block and entity type registries with only the vanilla entries named below,
 * while Minecraft's registries hold every vanilla entry and are frozen after bootstrap.
 */
public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197, id("air"));
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.field_41254, id("air"));
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_7924.field_41266, id("pig"));
    static final class_1792 AIR_ITEM = item("air", 64);

    static {
        class_2378.method_10230(field_41175, id("air"), class_2246.field_10124);
        String[] blocks = {"stone", "granite", "diorite", "andesite", "deepslate", "dirt", "grass_block", "sand", "gravel",
                "clay", "coal_ore", "deepslate_coal_ore", "iron_ore", "deepslate_iron_ore", "copper_ore",
                "deepslate_copper_ore", "redstone_ore", "deepslate_redstone_ore", "gold_ore", "deepslate_gold_ore",
                "diamond_ore", "deepslate_diamond_ore", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log",
                "dark_oak_log", "mangrove_log", "cherry_log", "sugar_cane", "bamboo", "pumpkin", "melon"};
        for (String block : blocks) {
            class_2378.method_10230(field_41175, id(block), new class_2248());
            item(block, 64);
        }
        for (String crop : new String[]{"wheat", "carrots", "potatoes"}) {
            class_2378.method_10230(field_41175, id(crop), new class_2302(7));
        }
        class_2378.method_10230(field_41175, id("beetroots"), new class_2302(3));
        // Tags are fixed in code here, while Minecraft loads them from data packs, and vanilla's
        // logs and skeletons tags also hold other entries, such as stripped logs and wither
        // skeletons.
        field_41175.tag("coal_ores", "coal_ore", "deepslate_coal_ore");
        field_41175.tag("iron_ores", "iron_ore", "deepslate_iron_ore");
        field_41175.tag("copper_ores", "copper_ore", "deepslate_copper_ore");
        field_41175.tag("redstone_ores", "redstone_ore", "deepslate_redstone_ore");
        String[] logs = {"oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log"};
        field_41175.tag("logs", logs);

        for (String item : new String[]{"wheat", "wheat_seeds", "carrot", "potato", "beetroot", "beetroot_seeds",
                "melon_slice", "rotten_flesh", "bone", "string", "gunpowder", "iron_ingot", "gold_ingot", "copper_ingot",
                "diamond", "emerald", "lapis_lazuli", "redstone", "coal", "raw_iron", "raw_copper", "stick", "arrow",
                "bread", "torch", "bone_meal", "golden_carrot", "beef", "cooked_beef", "porkchop", "cod", "salmon",
                "tropical_fish", "pufferfish", "cooked_cod", "cooked_salmon", "leather", "feather", "paper", "book"}) {
            item(item, 64);
        }
        for (String item : new String[]{"ender_pearl", "egg", "snowball", "bucket", "written_book"}) {
            item(item, 16);
        }
        for (String item : new String[]{"wooden_pickaxe", "stone_pickaxe", "iron_pickaxe", "diamond_pickaxe", "iron_sword",
                "diamond_sword", "bow", "fishing_rod", "writable_book"}) {
            item(item, 1);
        }
        field_41178.tag("fishes", "cod", "salmon", "tropical_fish", "pufferfish");
        field_41178.tag("logs", logs);

        class_2378.method_10230(field_41177, id("player"), class_1299.field_6097);
        for (String hostile : new String[]{"zombie", "husk", "drowned", "skeleton", "stray", "spider", "cave_spider",
                "creeper", "enderman", "witch", "blaze", "ravager", "elder_guardian"}) {
            class_2378.method_10230(field_41177, id(hostile), new class_1299<class_1588>((type, world) -> new class_1588(type, world) {
            }));
        }
        for (String living : new String[]{"pig", "cow", "sheep", "chicken", "villager", "iron_golem"}) {
            class_2378.method_10230(field_41177, id(living), new class_1299<class_1309>((type, world) -> new class_1309(type, world) {
            }));
        }
        field_41177.tag("skeletons", "skeleton", "stray");
    }

    private class_7923() {
    }

    private static class_2960 id(String path) {
        return class_2960.method_60654(path);
    }

    private static class_1792 item(String path, int maxCount) {
        return class_2378.method_10230(field_41178, id(path), new class_1792(new class_1792.class_1793().method_7889(maxCount)));
    }
}
