// Stand-in for GroMore's ad request slot (com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo); the custom
// adapters read nothing from it.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotFullVideo {
}
