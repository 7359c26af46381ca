/*
 * Pairs an integer type code with its display name, both set and read through plain accessors.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

public class FreeTypeInfo extends BaseModel {


        /**
         * Defaults to 0 until setFreeType is called, which reads the same as a real code 0.
         */
        private int freeType;
        private String freeName;

        public int getFreeType() {
            return freeType;
        }

        public void setFreeType(int freeType) {
            this.freeType = freeType;
        }

        public String getFreeName() {
            return freeName;
        }

        public void setFreeName(String freeName) {
            this.freeName = freeName;
        }

}
