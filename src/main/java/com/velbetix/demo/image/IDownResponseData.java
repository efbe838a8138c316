package com.velbetix.demo.image;

// 在 IDownResponseData 接口中声明一个返回结果字符串
public interface IDownResponseData {  
    /**
     * ShowGifActivity reads info as a local file path.
     */
    void getStringResponse(String info);  
}
