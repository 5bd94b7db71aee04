/*
 * Encodes device keys relative to one reference serial. The last 12 characters of each serial are
 * read as hex and stored as a signed difference from the reference. The content is a width-3
 * length followed by those entries.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.device.key.DeviceKey;
import com.ralrelia.qr.util.DigitCodec;

import java.util.ArrayList;
import java.util.List;

public class DeviceAuthSection extends Section {
    private String countCode;
    private String randomSn;
    private List<String> serials;
    private StringBuilder deviceBuffer;

    /**
     * @param sn   伪序列号，取最后12个字符
     * @param mine 设备key列表
     */
    public DeviceAuthSection(String sn, List<DeviceKey> mine) {
        Logger.d("DeviceAuthSection devices.size=" + mine.size());
        this.randomSn = sn.substring(sn.length() - 12);

        this.serials = new ArrayList<>();
        for (DeviceKey item : mine) {
            String serial = item.getSnCode();
            serials.add(serial.substring(serial.length() - 12));
        }
        this.deviceBuffer = new StringBuilder();
        long item;
        String starter = "";
        List<Long> existDevice = new ArrayList<>();
        Logger.d("Random SN=" + this.randomSn);
        for (String serial : this.serials) {
            Logger.d("** SN=" + serial);
            // Twelve hex digits fit in a long. A device equal to the reference gives 0 and is
            // skipped, and a non-hex character throws NumberFormatException.
            item = Long.parseLong(serial, 16) - Long.parseLong(this.randomSn, 16);
            if (item == 0) {
                continue;
            }
            // 差值为负时加前缀"0"
            starter = item < 0 ? "0" : "";

            // Duplicates are checked on the signed difference. Against reference 0x10, the serials
            // 0x15 (+5) and 0x0B (−5) are both kept, but a second +5 is dropped. Each entry is its
            // width-1 length followed by its hex text.
            if (!existDevice.contains(item)) {
                existDevice.add(item);
                item = Math.abs(item);
                String hexStr = starter + DigitCodec.toHex(item);
                String head = DigitCodec.toDigits(hexStr.length(), 1);
                this.deviceBuffer.append(head + hexStr);
            }
        }

        this.countCode = DigitCodec.toDigits(this.deviceBuffer.toString().length(), 3);
        this.content = this.countCode + this.deviceBuffer.toString();
        Logger.d("DeviceAuthSection.content=" + this.content);
    }
}
