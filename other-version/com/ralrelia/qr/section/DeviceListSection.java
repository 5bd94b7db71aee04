/*
 * Encodes the indexes of version-5 device keys as a chain of gaps. The indexes are sorted, each
 * gap from the previous index (starting at 0) is written in hex after one hex digit giving its
 * length, and a width-3 count of those characters comes first.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.device.key.DeviceKey;
import com.ralrelia.device.key.DeviceKeyV5;
import com.ralrelia.qr.util.DigitCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceListSection extends Section {
    private List<DeviceKey> devices;
    private List<Integer> indexes;
    private int previousIndex = 0;
    private int currentIndex;
    private int delta;
    private List<DeviceKeyV5> v5Devices;

    public DeviceListSection(List<DeviceKey> devices) {
        super();
        this.devices = devices;
        v5Devices = new ArrayList<>();
        indexes = new ArrayList<>();
        DeviceKeyV5 item;
        for (DeviceKey key : devices) {
            // Every element must be a DeviceKeyV5, otherwise this cast throws ClassCastException.
            item = (DeviceKeyV5) key;
            indexes.add(item.getIndex());
            Logger.d("LHYYYYYYYYYY", "----V5----LLingV5Device----:" + item.getIndex());
        }
        StringBuilder pcInfo = new StringBuilder();
        StringBuilder section = new StringBuilder();
        Collections.sort(indexes);
        // 按升序写入相邻索引的差值，每项前加其十六进制长度
        for (int i = 0; i < indexes.size(); i++) {
            currentIndex = indexes.get(i);
            delta = currentIndex - previousIndex;
            String front = Integer.toHexString(delta);
            pcInfo.append(Integer.toHexString(front.length())).append(front);
            previousIndex = currentIndex;
        }
        Logger
                .d("LHYYYYYYYYYY",
                        "----V5----pcInfo:" + pcInfo + "size:" + pcInfo.length() + indexes);
        section.append(DigitCodec.toDigits(pcInfo.length(), 3));
        section.append(pcInfo);
        Logger.d("LHYYYYYYYYYY", "----V5----pseudoCode:" + section + "size:" + section.length());
        this.content = section.toString();
        this.length = this.content.length();

    }


}
